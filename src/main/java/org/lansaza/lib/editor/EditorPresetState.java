/*
 * Carries one immutable report of the editor's preset loading or saving: a State plus whichever of
 * error, file, title, restore point name and restore flag fit it. Instances are made only through
 * Builder, which takes the state up front and leaves the rest optional, so an unset field reads as
 * null or false.
 */
package org.lansaza.lib.editor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.KFile;

/**
 * A state of the editor's preset IO, as {@link EditorPresetManager} reports it: what happened
 * (loading, loaded, saving, saved, error) and the file, title, restore point name or error that
 * goes with it.
 */
public class EditorPresetState {

    /**
     * The states of the editor's preset, in the order a load or a save goes through them.
     */
    public enum State {
        /** Nothing in progress. */
        READY,
        /**
         * A load of a preset in progress.
         */
        LOADING,
        /**
         * The load finished and the preset is in place.
         */
        PRESET_LOADED,
        /** A save of the preset in progress. */
        SAVING,
        /** A save of a restore point in progress. */
        BG_SAVING,
        /** The preset was saved by the user. */
        PRESET_SAVED,
        /** The preset or a restore point was saved on its own. */
        PRESET_AUTO_SAVED,
        /**
         * A load or save failed; getError holds the cause.
         */
        ERROR
    }

    @NonNull
    private final State state;
    @Nullable
    private final Throwable error;
    @Nullable
    private final KFile file;
    @Nullable
    private final String title;
    @Nullable
    private final String name;
    /**
     * Set once at build time like every other field, so a state never changes after it is
     * reported.
     */
    private final boolean restore;

    /**
     * Copies each builder field, so later builder calls do not touch a state already built.
     */
    private EditorPresetState(@NonNull Builder builder) {
        this.state = builder.state;
        this.error = builder.error;
        this.file = builder.file;
        this.title = builder.title;
        this.name = builder.name;
        this.restore = builder.restore;
    }

    @NonNull
    public State getState() {
        return state;
    }

    /** The error of an ERROR state, else null. */
    @Nullable
    public Throwable getError() {
        return error;
    }

    /** The file loaded or saved, or null when the preset came from a stream or is blank. */
    @Nullable
    public KFile getFile() {
        return file;
    }

    /** The name of the preset being loaded, empty when it has no file. */
    @Nullable
    public String getTitle() {
        return title;
    }

    /** The name given to a saved restore point, or null. */
    @Nullable
    public String getName() {
        return name;
    }

    /**
     * True when the preset was loaded from a restore point or blank, so that it is not yet saved.
     */
    public boolean isRestore() {
        return restore;
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out title, name and error, so two states that differ only in those print alike.
        return String.format("EditorPresetState [%s] [file %s] [restore %b]", state, file, restore);
    }

    public static final class Builder {
        @NonNull
        private final State state;
        @Nullable
        private Throwable error;
        @Nullable
        private KFile file;
        @Nullable
        private String title;
        @Nullable
        private String name;
        private boolean restore;

        /**
         * The state is the one value every report must have, so it is the only constructor
         * argument.
         */
        public Builder(@NonNull State state) {
            this.state = state;
        }

        public Builder setError(@Nullable Throwable error) {
            this.error = error;
            return this;
        }

        public Builder setFile(@Nullable KFile file) {
            this.file = file;
            return this;
        }

        public Builder setTitle(@Nullable String title) {
            this.title = title;
            return this;
        }

        public Builder setName(@Nullable String name) {
            this.name = name;
            return this;
        }

        public Builder setRestore(boolean restore) {
            this.restore = restore;
            return this;
        }

        public EditorPresetState build() {
            // Each call makes a new state from the builder's current values, so one builder can
            // make several states.
            return new EditorPresetState(this);
        }
    }
}
