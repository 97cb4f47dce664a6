/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

/** The library keeps no pool: decoded arrays are plain allocations, so a returned block is simply left to the GC. */
public class ByteArrayPoolManager {
    public static void returnBlock(byte[] block) {
    }
}
