package net.sourceforge.ixvenex;

/**
 * Switch tables of RenderScriptProcessor.process(): the case taken for each ProcessingMode
 * (index value - 1) and for each HDR merge mode (index mode - 1; 1 identity, 2 offset identity,
 * 3 linear, 4 linear high, 5 linear average).
 */
final class ProcessorSwitchMap {
    static final int[] algorithms = {1, 2};
    static final int[] modes = {1, 2, 3, 4, 5};
}
