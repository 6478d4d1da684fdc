/*
 * Turns a block of 16-bit PCM samples into a level. calcSigPower computes the variance of the
 * samples with the mean removed and scales it by 32768 squared. It then maps quiet results
 * logarithmically and louder ones linearly.
 */
package love.hifibase.util;

public class SignalUtil {

    private static final float MAX_16_BIT = 32768f;

    /**
     * Calculate the signal power for a raw audio signal in number of samples
     *
     * @param sdata the wav data in its original 16-bit pcm format
     * @param off   start of our calculation
     * @param samples number of samples to look at.
     * @return the signal power level
     */
    public static final double calcSigPower(short[] sdata, int off, int samples) {

        double sum = 0;
        double sqsum = 0;

        for (int i = 0; i < samples; i++) {

            final long v = sdata[off + i];
            sum += v;
            sqsum += v * v;
        }
        // sqsum minus sum squared over n, divided by n, is the population variance, so a constant
        // offset contributes nothing.
        double power = (sqsum - sum * sum / samples) / samples;
        power /= MAX_16_BIT * MAX_16_BIT;


        if (power < 0.46f) {
            return 10D * (10d + Math.log10(power / 64));
        }

        // Louder signals scale linearly
        return (126 - 11 ) * power;

    }



}
