// Stand-in for Fetch2's core types (com.tonyodev.fetch2core, not served): only what the app uses.
package com.tonyodev.fetch2core

/** A part of a download; this stand-in downloads in one piece and hands out no blocks. */
interface DownloadBlock

/** A callback that receives one result. */
interface Func<R> {
    fun call(result: R)
}
