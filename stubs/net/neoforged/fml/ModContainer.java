// Stand-in for NeoForge's net.neoforged.fml.ModContainer (loader, not served): the loader's handle on a loaded mod.
package net.neoforged.fml;

public class ModContainer {
}
