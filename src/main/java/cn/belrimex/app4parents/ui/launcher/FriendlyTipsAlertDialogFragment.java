/*
 * Shows the first-launch terms dialog: a titled message built from HTML resource text, with accept
 * and reject buttons, that back presses and outside taps cannot dismiss. The dialog is built in
 * onCreateDialog. Once it is shown, onShow installs a link movement method on its message view.
 * The link handler then turns the "#tos" and "#privacy" anchors into calls that open the terms or
 * privacy URL supplied by Website. What happens after accept or reject is left to the hosting
 * activity.
 */
package cn.belrimex.app4parents.ui.launcher;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;

import cn.belrimex.app4parents.R;
import cn.belrimex.app4parents.network.web.Website;
import cn.belrimex.app4parents.provider.DefaultWebsiteProvider;
import cn.belrimex.app4parents.ui.util.Activities;

import me.galrara.fragment.AlertDialogFragment;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class FriendlyTipsAlertDialogFragment extends AlertDialogFragment
                                             implements DialogInterface.OnShowListener,
                                             BetterLinkMovementMethod.OnLinkClickListener {

    /**
     * Takes no arguments, because the title, message and buttons all come from string resources.
     */
    public static FriendlyTipsAlertDialogFragment newInstance() {
        return new FriendlyTipsAlertDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the base class's title, message and button fields with the same resources that
        // onCreateDialog uses. setCancelable(false) makes the user pick accept or reject.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.friendly_tips));
        // Each separator flag makes that kind of block end with one line break instead of the
        // default blank line, so the resource text keeps tight paragraph and list spacing.
        setMessage(HtmlCompat.fromHtml(getString(R.string.friendly_tips_content),
                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH
        ));
        setPositive(getString(R.string.terms_accept));
        setNegative(getString(R.string.terms_reject));
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wraps the context in the vivid alert-dialog style; getTheme() is then passed as the
        // builder's own theme resource.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(
                requireContext(), R.style.MDSTheme_Vivid_AlertDialog);
        // Passes this fragment as the listener for both buttons, so taps go through the base
        // class's click handling rather than a separate callback here.
        Dialog dialog = new AlertDialog.Builder(wrapper, getTheme())
                .setTitle(getString(R.string.friendly_tips))
                .setMessage(HtmlCompat.fromHtml(getString(R.string.friendly_tips_content),
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                        HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH))
                .setPositiveButton(getString(R.string.terms_accept), this)
                .setNegativeButton(getString(R.string.terms_reject), this)
                .create();
        // The message TextView is only looked up after the dialog is shown, so the link setup must
        // run from the show listener and not during building.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        Dialog alertDialog = (Dialog) dialog;
        // android.R.id.message is the platform AlertDialog's message view, which holds the HTML
        // spans whose links get tapped.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(BetterLinkMovementMethod.newInstance()
                .setOnLinkClickListener(this));
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
    }

    @Override
    public boolean onClick(TextView view, String url) {
        // Only the in-page anchors "#tos" and "#privacy" are handled here. Returning true marks
        // the tap as consumed.
        if ("#tos".equals(url)) {
            viewTosDocument();
            return true;
        }

        if ("#privacy".equals(url)) {
            viewPrivacyDocument();
            return true;
        }

        // Any other link is left to the movement method's default handling.
        return false;
    }

    private void viewTosDocument() {
        Context context = requireContext();
        // A Website instance is created on every tap, and only its tos() URL is opened, titled
        // with R.string.tos. viewPrivacyDocument does the same with privacy().
        Website website = DefaultWebsiteProvider.createWebsite(context, Website.class);
        Activities.openUrl(context, website.tos(), R.string.tos);
    }

    private void viewPrivacyDocument() {
        Context context = requireContext();
        Website website = DefaultWebsiteProvider.createWebsite(context, Website.class);
        Activities.openUrl(context, website.privacy(), R.string.privacy);
    }
}
