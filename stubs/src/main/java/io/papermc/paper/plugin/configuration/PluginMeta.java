// Stand-in for Paper's io.papermc.paper.plugin.configuration.PluginMeta: what plugin.yml says.
package io.papermc.paper.plugin.configuration;

/**
 * Unlike Paper's interface, a class holding only three values.
 */
public class PluginMeta {

    private final String name;
    private final String version;
    private final String mainClass;

    public PluginMeta(String name, String version, String mainClass) {
        this.name = name;
        this.version = version;
        this.mainClass = mainClass;
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMainClass() { return mainClass; }
}
