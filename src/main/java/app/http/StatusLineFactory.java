package app.http;

import app.httpmessage.BasicHttpResponse;

import java.util.Locale;

import app.httpcore.ReasonPhraseCatalog;
import app.httpcore.StatusLine;
import app.httpcore.HttpResponse;
import app.httpcore.HttpResponseFactory;

public class StatusLineFactory implements HttpResponseFactory {

    protected final ReasonPhraseCatalog reasonPhrases;

    public StatusLineFactory(final ReasonPhraseCatalog catalog) {
        // The catalog is required because it supplies reason phrases to every response this
        // factory creates.
        if (catalog == null) {
            throw new IllegalArgumentException
                    ("Reason phrase catalog must not be null.");
        }
        this.reasonPhrases = catalog;
    }

    public StatusLineFactory() {
        this(DefaultReasonPhrases.INSTANCE);
    }

    // non-javadoc, see interface HttpResponseFactory
    @Override
    public HttpResponse newResponse(StatusLine statusline, app.httpcontext.HttpContext context) {
        // Only the status line is checked. The context is passed only to selectLocale, which
        // ignores it here.
        if (statusline == null) {
            throw new IllegalArgumentException
                    ("Status line may not be null");
        }
        // Subclasses can override selectLocale to choose the locale from the context. That locale
        // is passed to the response along with the catalog.
        java.util.Locale loc = selectLocale(context);
        return new BasicHttpResponse(statusline, this.reasonPhrases, loc);
    }

    /**
     * Determines the locale of the response.
     * The implementation in this class always returns the default locale.
     *
     * @param context   the context from which to select
     *
     * @return  the locale for the response
     */
    protected Locale selectLocale(app.httpcontext.HttpContext context) {
        return java.util.Locale.getDefault();
    }
}
