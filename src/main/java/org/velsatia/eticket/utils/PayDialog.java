/*
 * Shows a three-line alert built from the pay_dialog layout that the user cannot cancel. Its
 * button dismisses it and, in mode 0, passes a success result to ArrearageDetailActivity. The
 * constructor inflates the view, creates the dialog and fills in the texts, so show() only has to
 * display it.
 */
package org.velsatia.eticket.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.symetor.metrosdk.metrosdk.R;

import org.velsatia.eticket.activity.ArrearageDetailActivity;

public class PayDialog {
    private View dialogView;
    private AlertDialog dialog;
    private Context context;
    private TextView firstText;
    private TextView secondText;
    private TextView thirdText;
    private TextView confirmButton;

    private String firstLine;
    private String secondLine;
    private String thirdLine;
    private int mode;

    /**
     * When mode is 0, context must be an ArrearageDetailActivity, because the click handler casts
     * it. In any other mode the button only dismisses the dialog.
     */
    public PayDialog(Context context, String firstLine, String secondLine, String thirdLine, int mode) {
        this.context = context;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.thirdLine = thirdLine;
        this.mode = mode;
        dialogView = LayoutInflater.from(context).inflate(R.layout.pay_dialog, null);
        dialog = new AlertDialog.Builder(context).setView(dialogView).create();
        // With cancelable set to false, the back key and a touch outside do not close the dialog,
        // so the button is the only way out.
        dialog.setCancelable(false);
        bindViews();
    }

    private void bindViews() {
        firstText = dialogView.findViewById(R.id.pay_dialog_tv1);
        secondText = dialogView.findViewById(R.id.pay_dialog_tv2);
        // The button is the view with id pay_dialog_tv3, and the third line of text goes into
        // pay_dialog_tv33.
        confirmButton = dialogView.findViewById(R.id.pay_dialog_tv3);
        thirdText = dialogView.findViewById(R.id.pay_dialog_tv33);
        firstText.setText(firstLine);
        secondText.setText(secondLine);
        thirdText.setText(thirdLine);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (context != null) {
                    // Mode 0 calls handleResult with the all-zero success code that
                    // EticketApiClient also uses. If context is not an ArrearageDetailActivity,
                    // the cast throws ClassCastException after the dialog has already closed.
                    if (mode == 0) {
                        ((ArrearageDetailActivity) context).handleResult(0, "", "000000000000", "");
                    }
                }
            }
        });
    }

    /**
     * The constructor has already bound the views and texts, so show() can be called right after
     * construction.
     */
    public void show() {
        dialog.show();
    }
}
