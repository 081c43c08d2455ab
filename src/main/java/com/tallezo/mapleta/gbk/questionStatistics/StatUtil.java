package com.tallezo.mapleta.gbk.questionStatistics;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.NormalDistributionImpl;

/**
 * Statistical helpers of the item statistics.
 */
public class StatUtil {

    /**
     * Inverse of the standard normal distribution at p (0 &lt; p &lt; 1); the upper tail is the
     * negated value. NaN when it cannot be computed.
     */
    public static double getInvCDF(double p, boolean lowerTail) {
        try {
            double z = new NormalDistributionImpl(0, 1).inverseCumulativeProbability(p);
            return lowerTail ? z : -z;
        } catch (MathException e) {
            return Double.NaN;
        }
    }
}
