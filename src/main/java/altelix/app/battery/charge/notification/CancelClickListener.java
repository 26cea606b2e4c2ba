/*
 * Dialog button listener that cancels the SSL error handler it was built with, so the WebView
 * drops the load that raised the certificate error.
 */
package altelix.app.battery.charge.notification;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class CancelClickListener implements DialogInterface.OnClickListener{
    public final SslErrorHandler handler;
    public CancelClickListener(final SslErrorHandler handler){
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        this.handler.cancel();
    }
}
