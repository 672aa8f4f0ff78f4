/*
 * Implements the expression function mq, which reads the music broker's playback queue: its
 * length, or the title or subtitle of the entry at a given index. The music metadata requirement
 * and update flag are recorded before any argument is read, so they are set even when evaluation
 * then fails.
 */
package org.lansaza.lib.parser.functions;

import java.util.Iterator;
import java.util.NoSuchElementException;

import cf.AppResources.DrawableResources;
import cf.AppResources.StringResources;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.parser.ParserState;

public class MusicQueueFunction extends DocumentedFunction {
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUB = "sub";
    private static final String KEY_LEN = "len";
    private static final String KEY_ICON = "icon";

    /**
     * Declares the key argument and an optional index argument; the title and sub examples derive
     * the index from mi(track), offsetting the broker's queue index by one either way.
     */
    public MusicQueueFunction() {
        super("mq",
                StringResources.function_music_queue_title,
                StringResources.function_music_queue_desc,
                1, 2);
        addArgument(ArgType.OPTION, "type", StringResources.function_music_queue_arg_index, false);
        addArgument(ArgType.OPTION, "index", StringResources.function_music_queue_arg_param, true);
        addExample(String.format("%s, mi(track) + 1", KEY_TITLE),
                StringResources.function_music_queue_example_title);
        addExample(String.format("%s, mi(track) - 1", KEY_SUB),
                StringResources.function_music_queue_example_sub);
        addExample(KEY_LEN, StringResources.function_music_queue_example_len);

    }

    @Override
    public int getIconRes() {
        return DrawableResources.ic_function_mq;
    }


    @Override
    public Object evaluate(Iterator<Object> it, ParserState state) throws FunctionException {
        MusicBroker musicBroker = (MusicBroker) state.getBrokerManager().getBroker(BrokerType.MUSIC);

        if (state.isRequirementCheck()) {
            // music metadata
            state.addRequirement(16384L);
            state.addUpdateFlag(256);
        }
        try {
            // Keys in this function are compared with equals rather than equalsIgnoreCase.
            String param = nextSanitizedString(it);
            // len needs no index and returns before any second argument is read.
            if (KEY_LEN.equals(param)) {
                return musicBroker.getQueueSize();
            }
            // The index is read before title or sub is checked, so an unknown key still consumes a
            // second argument; a NoSuchElementException raised while reading it becomes the
            // argument-count error below.
            int index = nextInt(it);
            if (KEY_TITLE.equals(param)) {
                return musicBroker.getQueueTitle(index);
            } else if (KEY_SUB.equals(param)) {
                return musicBroker.getQueueSubTitle(index);
            }
            throw new FunctionException("Invalid music queue parameter: " + param);
        } catch (NoSuchElementException e) {
            throw new FunctionException("Invalid number of arguments");
        }
    }

}
