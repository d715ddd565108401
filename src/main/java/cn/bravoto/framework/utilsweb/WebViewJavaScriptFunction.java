package cn.bravoto.framework.utilsweb;

/**
 * Base of the object handed to WebView.addJavascriptInterface. The page calls the subclass's
 * methods that carry @JavascriptInterface; onJsFunctionCalled is a hook for tagged calls.
 */
public abstract class WebViewJavaScriptFunction {

    public abstract void onJsFunctionCalled(String tag);
}
