package app.coroutine;

public enum CoroutineSingletons {
   COROUTINE_SUSPENDED,
   UNDECIDED,
   RESUMED;

   /**
    * Built once from values(), in declaration order.
    */
   private static final w5.a_2 $ENTRIES = w5.b_2.a(values());

   public static w5.a_2 getEntries() {
      return $ENTRIES;
   }
}
