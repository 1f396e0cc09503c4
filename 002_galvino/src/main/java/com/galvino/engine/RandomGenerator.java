package com.galvino.engine;

import java.util.Random;

/**
 * 随机数生成器类，继承自java.util.Random
 * 提供生成指定范围内随机整数的功能
 * 
 * 该类在标准随机数生成器的基础上，增加了指定范围内的随机整数生成功能，
 * 用于游戏中的随机事件、位置生成等场景。
 */
public final class RandomGenerator extends Random {
    /**
     * 上一次生成的随机数值
     * 用于保存{@link #nextBounded(int)}方法得出的随机数
     */
    private static int lastValue = Integer.MIN_VALUE;

    /**
     * 生成指定上限范围内的随机整数
     * 
     * @param bound 上限值，生成的随机数将在0到bound-1之间
     * @return 生成的随机整数，值域为[0, bound-1]
     */
    public final int nextBounded(int bound) {
        // 从父类获取32位随机数
        lastValue = next(32);

        // 如果生成的随机数为负数，则取反
        if (lastValue < 0) {
            // next(32) can return Integer.MIN_VALUE, whose negation overflows to itself. The mask
            // clears the sign bit and turns it into 0, so the value is never negative.
            lastValue = -lastValue & Integer.MAX_VALUE;
        }

        // 根据模运算，将随机数限制在[0, bound-1]范围内
        return lastValue % bound;
    }
}
