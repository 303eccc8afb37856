/* Stand-in for mva3's MultiViewAdapter (the library is not served): only what this app calls. */
package mva3.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mva3.adapter.decorator.Decorator;

/**
 * Shows the rows of its sections in order. Each row's view type is the first registered binder
 * that accepts its item.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiViewAdapter extends RecyclerView.Adapter<ItemViewHolder> {
    private final List<ItemBinder> binders = new ArrayList<>();
    private int spanCount = 1;

    /** Holds the added sections and turns their changes into adapter notifications. */
    private final HeaderSection<Object> root = new HeaderSection<Object>() {
        @Override
        void notifyRange(int kind, int start, int count) {
            if (count == 0) {
                return;
            }
            if (kind == CHANGED) {
                notifyItemRangeChanged(start, count);
            } else if (kind == INSERTED) {
                notifyItemRangeInserted(start, count);
            } else {
                notifyItemRangeRemoved(start, count);
            }
        }
    };

    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            List<Section> path = new ArrayList<>();
            root.locate(position, path);
            int span = spanCount;
            for (Section s : path) {
                if (s.getSpanCount() > 0) {
                    span = s.getSpanCount();
                }
            }
            return binderFor(position).getSpanSize(span);
        }
    };

    /** Calls the decorators of every section that holds a row, outermost first. */
    private final RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            for (Decorator d : decoratorsAt(position)) {
                d.getItemOffsets(outRect, view, parent, state, position);
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(child);
                for (Decorator d : decoratorsAt(position)) {
                    d.onDraw(canvas, parent, state, child, position);
                }
            }
        }
    };

    public void registerItemBinders(ItemBinder... binders) {
        Collections.addAll(this.binders, binders);
    }

    public void addSection(Section section) {
        root.addSection(section);
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        return itemDecoration;
    }

    private List<Decorator> decoratorsAt(int position) {
        List<Decorator> decorators = new ArrayList<>();
        if (position == RecyclerView.NO_POSITION || position >= getItemCount()) {
            return decorators;
        }
        List<Section> path = new ArrayList<>();
        root.locate(position, path);
        for (Section s : path) {
            decorators.addAll(s.decorators);
        }
        return decorators;
    }

    private Object itemAt(int position) {
        List<Section> path = new ArrayList<>();
        int local = root.locate(position, path);
        return path.get(path.size() - 1).itemAt(local);
    }

    private ItemBinder binderFor(int position) {
        return binders.get(getItemViewType(position));
    }

    @Override
    public int getItemCount() {
        return root.count();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = itemAt(position);
        for (int i = 0; i < binders.size(); i++) {
            if (binders.get(i).canBindData(item)) {
                return i;
            }
        }
        throw new IllegalStateException("No binder for " + item);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        List<Section> path = new ArrayList<>();
        int local = root.locate(position, path);
        Section section = path.get(path.size() - 1);
        holder.item = section.itemAt(local);
        holder.section = section;
        holder.sectionPosition = local;
        binders.get(holder.getItemViewType()).bindViewHolder(holder, holder.item);
    }
}
