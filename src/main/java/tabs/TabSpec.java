/*
 * Built through TabSpecBuilder: set the title, then call build. The resulting spec's title can't
 * change afterwards.
 */
package tabs;

import android.content.Context;

/**
 * The title a stepper shows for one page.
 */
public class TabSpec {
    private final CharSequence title;

    private TabSpec(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public static class TabSpecBuilder {
        private CharSequence title;

        public TabSpecBuilder(Context context) {
        }

        public TabSpecBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        /**
         * If setTitle was never called, the built spec's title is null.
         */
        public TabSpec build() {
            return new TabSpec(title);
        }
    }
}
