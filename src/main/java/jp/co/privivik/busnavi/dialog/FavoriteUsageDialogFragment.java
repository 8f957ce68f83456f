/*
 * Shows a dialog that explains favourites, built from an inflated layout under a title. The only
 * button is the layout's own close button, which dismisses the dialog; nothing is reported back to
 * any caller.
 */
package jp.co.privivik.busnavi.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.privivik.busnavi.R;

/**
 * Tells how favorites are saved and used; its own button closes it.
 */
public class FavoriteUsageDialogFragment extends DialogFragment {

    /**
     * いつものの使い方ダイアログを表示する
     * @param fm フラグメントマネージャ
     */
    public static void show(FragmentManager fm) {
        // A null manager shows nothing.
        if (fm == null) {
            return;
        }

        FavoriteUsageDialogFragment dialog = new FavoriteUsageDialogFragment();
        dialog.show(fm, dialog.getClass().getSimpleName());
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        // Inflated with no parent, because the AlertDialog supplies its own container through
        // setView.
        View contentView = View.inflate(context, R.layout.view_favorite_usage, null);
        // The builder adds no buttons, so this layout button is the dialog's own way to close it.
        contentView.findViewById(R.id.closeFavoriteUsage).setOnClickListener(v -> dismiss());

        return new AlertDialog.Builder(context)
                .setTitle(R.string.Favorite_Usage_Dialog_Title)
                .setView(contentView)
                .create();
    }
}
