package com.bravelio.jams.viewmodel

import com.bravelio.jams.models.SoundPack

class SoundPacksViewModelLoadCustomSoundPacksSpecialInlinedCompareByClosure1x1<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as SoundPack).name, (o2 as SoundPack).name)
}
