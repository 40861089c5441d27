package app.cleaner.state;

/**
 * Visitor over records, with a separate call for NamedRecord entries and onFailure() for a
 * cancelled task.
 */
public interface RecordVisitor {

    void visitRecord(Record sr);

    void visitEntry(NamedRecord rl);

    void onFailure();

}
