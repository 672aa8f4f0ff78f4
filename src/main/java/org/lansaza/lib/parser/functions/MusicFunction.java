/*
 * Implements the expression function mi, which answers one query about current media playback. It
 * gets the answer from the music or volume broker held in the parser state. The constructor
 * registers one option argument and the documentation examples. evaluate reads that argument,
 * matches it against the key constants ignoring case, and returns the broker's value. When the
 * state is in requirement-check mode, evaluate also records on the state the requirement bits and
 * update flag for the data each key touches.
 */
package org.lansaza.lib.parser.functions;

import java.util.EnumSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.music.MediaState;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.parser.ParserState;

public class MusicFunction extends DocumentedFunction {

    /**
     * Query keys accepted as the only argument; evaluate compares them with equalsIgnoreCase, so
     * TITLE and title select the same value.
     */
    private static final String KEY_ARTIST = "artist";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LEN = "len";
    private static final String KEY_VOL = "vol";
    private static final String KEY_POS = "pos";
    private static final String KEY_PERCENT = "percent";
    private static final String KEY_STATE = "state";
    private static final String KEY_COVER = "cover";
    private static final String KEY_PACKAGE = "package";
    private static final String KEY_TRACK = "track";

    /**
     * Registers the name mi, its title and description resources, one non-optional option argument
     * named type, and the documentation examples; addEnumExample offers every MediaState value as
     * a possible result of mi(state).
     */
    public MusicFunction() {
        super("mi",
                StringResources.function_music_title,
                StringResources.function_music_desc,
                1);
        addArgument(ArgType.OPTION, "type", StringResources.function_music_arg_param, false);
        addExample(KEY_ALBUM, StringResources.function_music_example_album);
        addExample(KEY_ARTIST, StringResources.function_music_example_artist);
        addExample(KEY_TITLE, StringResources.function_music_example_title);
        addExpressionExample("$tf(mi(len), mm:ss)$", StringResources.function_music_example_len_mmss);
        addExpressionExample("$tf(mi(pos), mm:ss)$", StringResources.function_music_example_pos_mmss);
        addExample(KEY_LEN, StringResources.function_music_example_len);
        addExample(KEY_POS, StringResources.function_music_example_pos);
        addExample(KEY_VOL, StringResources.function_music_example_vol);
        addExample(KEY_PERCENT, StringResources.function_music_example_percent);
        addExample(KEY_COVER, StringResources.function_music_example_covertart);
        addExample(KEY_PACKAGE, StringResources.function_music_example_pkg);
        addExample(KEY_TRACK, StringResources.function_music_example_track);
        addExpressionExample("$ni(mi(package), bicon)$", StringResources.function_music_example_pkg_icon);
        addEnumExample("$mi(state)$", StringResources.function_music_example_state, EnumSet.allOf(MediaState.class));


    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_mi;
    }


    @Override
    public Object evaluate(Iterator<Object> it, ParserState state) throws FunctionException {
        try {
            // Only the first argument is read, trimmed of surrounding whitespace; an empty
            // iterator throws NoSuchElementException, which the catch below turns into an
            // argument-count error.
            String param = it.next().toString().trim();

            MusicBroker musicBroker;
            // vol is handled first and returns before the music broker is fetched, so a vol query
            // records only its own requirement and never the music metadata requirement or update
            // flag.
            if (KEY_VOL.equalsIgnoreCase(param)) {
                if (state.isRequirementCheck()) {
                    // volume
                    state.addRequirement(134217728L);
                }
                VolumeBroker volumeBroker = (VolumeBroker) state.getBrokerManager().getBroker(BrokerType.VOLUME);
                // Returns the broker's volume for the main stream type behind the media volume
                // stream.
                return volumeBroker.getStreamVolume(VolumeStream.MEDIA.getMainStreamType());
            } else {
                musicBroker = (MusicBroker) state.getBrokerManager().getBroker(BrokerType.MUSIC);
            }

            // Every key other than vol, including an unknown one, records the music metadata
            // requirement and update flag 256 before the key is dispatched.
            if (state.isRequirementCheck()) {
                // music metadata
                state.addRequirement(16384L);
                state.addUpdateFlag(256);
            }

            if (KEY_ARTIST.equalsIgnoreCase(param)) {
                return musicBroker.getArtist();
            } else if (KEY_ALBUM.equalsIgnoreCase(param)) {
                return musicBroker.getAlbum();
            } else if (KEY_TITLE.equalsIgnoreCase(param)) {
                return musicBroker.getTrackTitle();
            } else if (KEY_LEN.equalsIgnoreCase(param)) {
                return musicBroker.getDuration();
            } else if (KEY_STATE.equalsIgnoreCase(param)) {
                return musicBroker.getMediaState();
            } else if (KEY_PACKAGE.equalsIgnoreCase(param)) {
                return musicBroker.getMusicPackage();
            } else if (KEY_TRACK.equalsIgnoreCase(param)) {
                return musicBroker.getQueueIndex();
            } else if (KEY_POS.equalsIgnoreCase(param)) {
                // Position-based keys record one more requirement bit on top of the metadata one
                // recorded above.
                if (state.isRequirementCheck()) {
                    // music position
                    state.addRequirement(65536L);
                }
                return musicBroker.getPosition();
            } else if (KEY_PERCENT.equalsIgnoreCase(param)) {
                if (state.isRequirementCheck()) {
                    // music position
                    state.addRequirement(65536L);
                }
                // A zero duration returns the integer 0 instead of dividing by zero; other results
                // of this branch are doubles.
                if (musicBroker.getDuration() == 0) {
                    return 0;
                }
                // Scales position by 100 over duration, with two separate getDuration calls: a
                // duration of 200 and a position of 50 give 100/200*50 = 25.0.
                return (100d / musicBroker.getDuration()) * musicBroker.getPosition();
            } else if (KEY_COVER.equalsIgnoreCase(param)) {
                if (state.isRequirementCheck()) {
                    // cover art
                    state.addRequirement(32768L);
                }
                return musicBroker.getCoverPath();
            }

            // Reached only when no key matched; the message carries the trimmed argument.
            throw new FunctionException("Invalid music parameter: " + param);
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

}
