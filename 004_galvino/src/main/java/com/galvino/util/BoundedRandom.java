package com.galvino.util;

import java.util.Random;

    public final class BoundedRandom extends Random
    {
        private static int value = Integer.MIN_VALUE;

        // absolute value of the next random int, modulo n
        public final int nextBounded(int n)
        {
            // -MIN_VALUE is still MIN_VALUE, and masking it gives 0, so the result is never
            // negative. A zero n throws ArithmeticException.
            value = next(32);
            if(value < 0)
                value = -value & Integer.MAX_VALUE;

            return value % n;
        }
    }
