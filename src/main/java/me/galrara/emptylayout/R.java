package me.galrara.emptylayout;

public final class R {

    private R() {}

    public static final class id {

        private id() {}

        public static final int empty = 0x7f0900f4;
        public static final int emptyView = 0x7f0900f5;
        public static final int emptyViewStub = 0x7f0900f6;
        public static final int error = 0x7f0900fd;
        public static final int errorView = 0x7f0900fe;
        public static final int errorViewStub = 0x7f0900ff;
        public static final int loading = 0x7f090166;
        public static final int loadingView = 0x7f090167;
        public static final int loadingViewStub = 0x7f090168;
    }

    public static final class layout {

        private layout() {}

        public static final int empty_layout = 0x7f0c0062;
    }

    public static final class attr {

        private attr() {}

        public static final int emptyButtonText = 0x7f04015b;
        public static final int emptyDrawable = 0x7f04015c;
        public static final int emptyMessage = 0x7f04015d;
        public static final int emptyTitle = 0x7f04015e;
        public static final int emptyView = 0x7f04015f;
        public static final int errorButtonText = 0x7f04016f;
        public static final int errorDrawable = 0x7f040171;
        public static final int errorMessage = 0x7f040176;
        public static final int errorTitle = 0x7f040179;
        public static final int errorView = 0x7f04017a;
        public static final int loadingMessage = 0x7f040290;
        public static final int loadingTitle = 0x7f040291;
        public static final int loadingView = 0x7f040292;
        public static final int showDefault = 0x7f040389;
    }

    public static final class styleable {

        private styleable() {}

        public static final int[] EmptyLayout = { 0x7f04015b, 0x7f04015c, 0x7f04015d, 0x7f04015e, 0x7f04015f,
                0x7f04016f, 0x7f040171, 0x7f040176, 0x7f040179, 0x7f04017a, 0x7f040290,
                0x7f040291, 0x7f040292, 0x7f040389 };

        public static final int EmptyLayout_emptyButtonText = 0x00000000;
        public static final int EmptyLayout_emptyDrawable = 0x00000001;
        public static final int EmptyLayout_emptyMessage = 0x00000002;
        public static final int EmptyLayout_emptyTitle = 0x00000003;
        public static final int EmptyLayout_emptyView = 0x00000004;
        public static final int EmptyLayout_errorButtonText = 0x00000005;
        public static final int EmptyLayout_errorDrawable = 0x00000006;
        public static final int EmptyLayout_errorMessage = 0x00000007;
        public static final int EmptyLayout_errorTitle = 0x00000008;
        public static final int EmptyLayout_errorView = 0x00000009;
        public static final int EmptyLayout_loadingMessage = 0x0000000a;
        public static final int EmptyLayout_loadingTitle = 0x0000000b;
        public static final int EmptyLayout_loadingView = 0x0000000c;
        public static final int EmptyLayout_showDefault = 0x0000000d;
    }
}
