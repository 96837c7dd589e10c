// Stand-in for Iris's IrisApi, not its real code: written from SymeDor's calls so the mod can run
// outside the game. The host decides whether a shader pack is in use.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean shaderPackInUse;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isShaderPackInUse() {
        return this.shaderPackInUse;
    }

    /** Host-side switch; false until the host says otherwise. */
    public void setShaderPackInUse(boolean shaderPackInUse) {
        this.shaderPackInUse = shaderPackInUse;
    }
}
