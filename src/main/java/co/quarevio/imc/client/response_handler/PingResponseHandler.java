/*
 * Narrows the library's text HTTP callbacks to a simpler pair. Both drop the status code and
 * headers, and success also drops the body.
 */
package co.quarevio.imc.client.response_handler;

import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public abstract class PingResponseHandler extends TextHttpResponseHandler {
    /**
     * Final, so subclasses can implement only the short forms and cannot bypass this forwarding.
     */
    @Override
    public final void onFailure(int i, Header[] headers, String s, Throwable throwable) {
        this.onFailure(s, throwable);
    }

    @Override
    public final void onSuccess(int i, Header[] headers, String s) {
        this.onSuccess();
    }

    public abstract void onFailure(String s, Throwable throwable);
    public abstract void onSuccess();
}
