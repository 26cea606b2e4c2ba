/*
 * Dialog button listener that tells the stored SSL error handler to proceed, so the WebView
 * continues the load despite the certificate error.
 */
package altelix.app.battery.charge.notification;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

public final class ProceedClickListener implements DialogInterface.OnClickListener{
    public final SslErrorHandler handler;
    public ProceedClickListener(final SslErrorHandler handler){
        super();
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which){
        this.handler.proceed();
    }
}
