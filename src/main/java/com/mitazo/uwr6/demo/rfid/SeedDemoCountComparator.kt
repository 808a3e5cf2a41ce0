/*
 * Orders tag rows by count, largest first, by swapping the arguments to compareValues.
 */
package com.mitazo.uwr6.demo.rfid

class SeedDemoCountComparator : Comparator<TagRow> {
    override fun compare(a: TagRow, b: TagRow): Int = compareValues(b.count, a.count)
}
