package command;

/**
 * One recorded edit that the history can take back and apply again.
 */
public interface EditCommand {
    void undo();

    void redo();
}
