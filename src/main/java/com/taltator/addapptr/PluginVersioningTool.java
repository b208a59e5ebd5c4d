package com.taltator.addapptr;

/**
 * Records which plugin wraps the SDK; the record follows the SDK's own version in AATKit.getVersion().
 */
public class PluginVersioningTool {

    public enum PluginName {
        Adobe
    }

    private static String pluginInformation = "";

    public static void appendPluginInformation(PluginName pluginName, String pluginVersion) {
        // Each call appends: Adobe with "4.1" adds "-Adobe_4.1".
        pluginInformation += "-" + pluginName + "_" + pluginVersion;
    }

    static String getPluginInformation() {
        return pluginInformation;
    }
}
