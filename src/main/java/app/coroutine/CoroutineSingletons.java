/*
 * Enum of three coroutine state markers, plus a cached EnumEntries list built once from values().
 */
package app.coroutine;

public enum CoroutineSingletons {
   COROUTINE_SUSPENDED,
   UNDECIDED,
   RESUMED;

   private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());

   public static kotlin.enums.EnumEntries getEntries() {
      return ENTRIES;
   }
}
