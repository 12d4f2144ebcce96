// Stand-in for SectionParameters of SectionedRecyclerViewAdapter (io.github.luizgrp, not served):
// the layouts of a section's rows and of its optional header.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public final class SectionParameters {

    final int itemResourceId;
    /** 0 when the section has no header. */
    final int headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private int headerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
