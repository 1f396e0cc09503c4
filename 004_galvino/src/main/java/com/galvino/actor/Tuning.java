/*
 * Holds a shared tuning constant, walkY, which is ten units above Config.groundY.
 */
package com.galvino.actor;

import com.galvino.util.Config;

public interface Tuning {

   public static final int walkY = Config.groundY - 10;

}
