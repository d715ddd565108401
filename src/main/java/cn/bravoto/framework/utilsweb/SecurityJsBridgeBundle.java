package cn.bravoto.framework.utilsweb;

/**
 * One item of the prompt bridge: the page calls it through a "local_js_bridge::" prompt naming
 * the block and the method, and DWGameSystemWebView runs onCallMethod.
 */
public abstract class SecurityJsBridgeBundle {

    private final String mBlockName;
    private final String mMethodName;

    public SecurityJsBridgeBundle(String blockName, String methodName) {
        mBlockName = blockName;
        mMethodName = methodName;
    }

    public String getJsBlockName() {
        return mBlockName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public abstract void onCallMethod();
}
