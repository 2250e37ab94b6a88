// Stand-in for Fragmentation's ExtraTransaction: a fragment transaction handle tied to the delegate that made it.
package me.yokeyword.fragmentation;

public class ExtraTransaction {
    final TransactionDelegate transactionDelegate;

    ExtraTransaction(TransactionDelegate transactionDelegate) {
        this.transactionDelegate = transactionDelegate;
    }
}
