// Stand-in for the FancyAlertDialog library: a plain alert dialog with the title, the subtitle
// and body as its message, and the negative button in the given colour.
package com.geniusforapp.fancydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class FancyAlertDialog extends AlertDialog {

    public interface OnNegativeClicked {
        void onClick(View view, Dialog dialog);
    }

    private FancyAlertDialog(Builder builder) {
        super(builder.context);
        setTitle(builder.title);
        setMessage(builder.body == null ? builder.subTitle : builder.subTitle + "\n\n" + builder.body);
        setButton(BUTTON_NEGATIVE, builder.negativeText,
                (dialog, which) -> builder.onNegativeClicked.onClick(getButton(which), this));
        setOnShowListener(dialog -> getButton(BUTTON_NEGATIVE).setTextColor(getContext().getColor(builder.negativeColor)));
    }

    public static class Builder {
        private final Context context;
        private String title, subTitle, body, negativeText;
        private int negativeColor;
        private OnNegativeClicked onNegativeClicked;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTextTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTextSubTitle(String subTitle) {
            this.subTitle = subTitle;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        public Builder setNegativeColor(int negativeColor) {
            this.negativeColor = negativeColor;
            return this;
        }

        public Builder setNegativeButtonText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setOnNegativeClicked(OnNegativeClicked onNegativeClicked) {
            this.onNegativeClicked = onNegativeClicked;
            return this;
        }

        public FancyAlertDialog build() {
            return new FancyAlertDialog(this);
        }
    }
}
