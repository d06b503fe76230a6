package de.zenbeno.android.widget.crouton;

public class Configuration {

    /**
     * The default configuration to show a Crouton.
     */
    public final static Configuration DEFAULT = new Builder().setDurationInMilliseconds(3000).build();

    /**
     * The amount of time in milliseconds to display a Crouton
     */
    final int durationInMilliseconds;

    /**
     * ResId of the in animation.
     */
    final int inAnimationResId;

    /**
     * ResId of the out animation.
     */
    final int outAnimationResId;

    private Configuration(Builder builder) {
        durationInMilliseconds = builder.durationInMilliseconds;
        inAnimationResId = builder.inAnimationResId;
        outAnimationResId = builder.outAnimationResId;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "durationInMilliseconds=" + durationInMilliseconds +
                ", inAnimationResId=" + inAnimationResId +
                ", outAnimationResId=" + outAnimationResId +
                '}';
    }

    /**
     * <p>
     * The Builder to construct a {@link Configuration}.
     * </p>
     */
    public static class Builder {

        private int durationInMilliseconds = 3000;

        private int inAnimationResId = 0;

        private int outAnimationResId = 0;

        public Builder setDurationInMilliseconds(int durationInMilliseconds) {
            this.durationInMilliseconds = durationInMilliseconds;

            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }

    }

}
