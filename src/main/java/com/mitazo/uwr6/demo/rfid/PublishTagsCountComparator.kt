/*
 * Orders tag rows by count, highest first; equal counts compare as equal.
 */
package com.mitazo.uwr6.demo.rfid

class PublishTagsCountComparator : Comparator<TagRow> {
    override fun compare(a: TagRow, b: TagRow): Int = compareValues(b.count, a.count)
}
