package net.sourceforge.ixvenex;

/**
 * Kind of processing RenderScriptProcessor.process() runs: one image is equalised (DRO), three
 * images are merged (HDR). The values are 1-based; process() turns them into an index.
 */
final class ProcessingMode {
    static final int SINGLE_IMAGE = 1;
    static final int MULTI_IMAGE = 2;
}
