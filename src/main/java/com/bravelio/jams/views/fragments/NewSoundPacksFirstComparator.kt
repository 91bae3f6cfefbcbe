package com.bravelio.jams.views.fragments

import com.bravelio.jams.models.SoundPack

// Orders new sound packs ahead of the others.
class NewSoundPacksFirstComparator internal constructor() : Comparator<SoundPack> {
    override fun compare(soundPack1: SoundPack, soundPack2: SoundPack): Int {
        // Swapped operands reverse Boolean order (false before true), so new packs lead.
        return soundPack2.new.compareTo(soundPack1.new)
    }
}
