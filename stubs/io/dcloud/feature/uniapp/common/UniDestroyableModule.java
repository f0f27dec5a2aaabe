// Stand-in for uni-app's module base class (DCloud uniapp). Plain.
package io.dcloud.feature.uniapp.common;

public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;

    public abstract void destroy();
}
