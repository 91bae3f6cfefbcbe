/*
 * Orders sound packs by name; compareValues puts a null name first.
 */
package com.bravelio.jams.viewmodel

import com.bravelio.jams.models.SoundPack

class SoundPackNameComparator : Comparator<SoundPack> {
    override fun compare(o1: SoundPack, o2: SoundPack): Int = compareValues(o1.name, o2.name)
}
