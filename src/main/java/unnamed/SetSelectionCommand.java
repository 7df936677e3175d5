/*
 * Text edit that sets a buffer's selection from two stored offsets, clamped to the text length and
 * ordered low to high.
 */
package unnamed;

public final class SetSelectionCommand implements TextEditOperation {

    public final int start;

    public final int end;

    public SetSelectionCommand(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public final void applyTo(TextEditBuffer buffer) {
        // Example: start 8, end 2 and text length 5 clamp to 5 and 2, so the call is
        // setSelection(2, 5); negative offsets become 0.
        int clampedStart = MathUtils.clamp(this.start, 0, buffer.text.length());
        int clampedEnd = MathUtils.clamp(this.end, 0, buffer.text.length());
        // Equal offsets take the else branch and give a collapsed selection.
        if (clampedStart < clampedEnd) {
            buffer.setSelection(clampedStart, clampedEnd);
        } else {
            buffer.setSelection(clampedEnd, clampedStart);
        }
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SetSelectionCommand)) {
            return false;
        }
        SetSelectionCommand setSelectionCommand = (SetSelectionCommand) other;
        // Compares only the two stored offsets, so commands with the same start and end are equal.
        return this.start == setSelectionCommand.start && this.end == setSelectionCommand.end;
    }

    @Override
    public final int hashCode() {
        // Example: (1, 2) hashes to 1*31 + 2 = 33; equal commands always hash the same.
        return (this.start * 31) + this.end;
    }

    @Override
    public final String toString() {
        // Passes end and the closing parenthesis to CommonUtils.appendAndClose to finish the text.
        return CommonUtils.appendAndClose(new StringBuilder("SetSelectionCommand(start=").append(this.start).append(", end="), this.end, ')');
    }
}
