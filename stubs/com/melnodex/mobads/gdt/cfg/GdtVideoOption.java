// Stand-in for the DuoMob ad bridge's GDT video options (com.melnodex.mobads, not available here).
package com.melnodex.mobads.gdt.cfg;

public class GdtVideoOption {
    public static class Builder {
        public Builder setAutoPlayMuted(boolean muted) {
            return this;
        }

        public Builder setAutoPlayPolicy(int policy) {
            return this;
        }

        public GdtVideoOption build() {
            return new GdtVideoOption();
        }
    }
}
