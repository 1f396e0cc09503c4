/*
 * Shared vertical offset, 20 above ScreenMetrics.panelTop, for actors.
 */
package com.galvino.actor;

import com.galvino.engine.ScreenMetrics;

public interface Offsets {
    
    public static final int OFFSET_Y = ScreenMetrics.panelTop - 20;

}
