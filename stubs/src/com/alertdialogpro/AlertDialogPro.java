// Stand-in for AlertDialogPro (com.github.fengdai:alertdialogpro, not served by a Maven registry):
// its Builder hands on to the framework's AlertDialog.Builder.
package com.alertdialogpro;

import android.app.AlertDialog;
import android.content.Context;

public class AlertDialogPro {

    public static class Builder extends AlertDialog.Builder {
        public Builder(Context context) {
            super(context);
        }
    }
}
