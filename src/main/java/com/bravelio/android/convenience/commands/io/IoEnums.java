/*
 * Defines two enums whose constants each carry an int index. Each enum has a static map from index
 * back to constant, so an integer code can be turned into a constant through valueOf(int), and
 * getIndex gives the code back.
 */
package com.bravelio.android.convenience.commands.io;

import java.util.HashMap;
import java.util.Map;

public class IoEnums
{

	public enum SpecdrumsColorPaletteIndicies
    {
        DEFAULT (0x00),
        MIDI (0x01);
    
        private final int index;

        private static Map<Integer, SpecdrumsColorPaletteIndicies> map = new HashMap<Integer, SpecdrumsColorPaletteIndicies>();
        /**
         * The static block runs after every constant exists, so values() is complete when the map
         * is filled; no index repeats, so no entry is overwritten.
         */
        static
        {
          for (SpecdrumsColorPaletteIndicies palette : SpecdrumsColorPaletteIndicies.values())
          {
            map.put(palette.index, palette);
          }
        }

        private SpecdrumsColorPaletteIndicies(final int index) { this.index = index; }

        /**
         * This overloads the built-in valueOf(String); an index with no constant, such as 5, gets
         * null from the map.
         */
        public static SpecdrumsColorPaletteIndicies valueOf(int index)
        {
          return map.get(index);
        }

        public int getIndex() {
          return index;
        }
    }

    public enum AudioPlaybackModes
    {
        PLAY_IMMEDIATELY (0x00),
        PLAY_ONLY_IF_NOT_PLAYING (0x01),
        PLAY_AFTER_CURRENT_SOUND (0x02);
    
        private final int index;

        /**
         * This uses the same lookup scheme as above: indices 0, 1 and 2 map to the three modes,
         * and any other index returns null from valueOf(int).
         */
        private static Map<Integer, AudioPlaybackModes> map = new HashMap<Integer, AudioPlaybackModes>();
        static
        {
          for (AudioPlaybackModes mode : AudioPlaybackModes.values())
          {
            map.put(mode.index, mode);
          }
        }

        private AudioPlaybackModes(final int index) { this.index = index; }

        public static AudioPlaybackModes valueOf(int index)
        {
          return map.get(index);
        }

        public int getIndex() {
          return index;
        }
    }

}
