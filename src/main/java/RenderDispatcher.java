/*
 * Drives an Options panel through a mode code, keeping state in an array the caller passes back as
 * current. Mode 0 builds it and sets labels and scroll position, mode 1 builds the panel, mode 2
 * paints, and mode 3 saves the selection.
 */
import javax.microedition.lcdui.Graphics;

public final class RenderDispatcher {

    private static int[] sizes = { 4, 0 };

    public static Object[] dispatch(int unused, int mode, Object[] args, Object[] current) {
        switch (mode) {
            case 0: {
                // Six slots: 0 and 1 from args, 2 set by mode 1, 3 and 4 the labels, 5 args[2].
                int length = 2 + sizes[0];
                Object[] result = new Object[length];
                System.arraycopy(args, 0, result, 0, 2);
                result[5] = args[2];
                int[] ints = (int[]) result[1];
                String[] labels;
                String[] extraLabels;
                if (ints[2] < 0) {
                    labels = (String[]) GameStateMachine.resolveTexts(0, 0, result);
                    extraLabels = (String[]) GameStateMachine.resolveTexts(0, 1, result);
                } else {
                    labels = null;
                    extraLabels = null;
                }
                result[3] = labels;
                result[4] = extraLabels;
                Options.setLabels(labels, ints[1], extraLabels == null ? null : extraLabels[0], extraLabels == null ? null : extraLabels[1]);

                int index;
                // With no option equal to ints[3], index ends at optionValues.length.
                for (index = 0; index < Options.optionValues.length && ints[3] != Options.optionValues[index]; ++index) {
                }

                Options.scrollTo(index);
                current = result;
                break;
            }
            case 1: {
                if (current != null) {
                    current[2] = args[0];
                }

                int[] ints = (int[]) args[0];
                Options.buildPanel(ints[0], ints[1], ints[2], ints[3], ints[4]);
                break;
            }
            case 2:
                Options.paint((Graphics) args[0]);
                break;
            // Needs mode 0's state; saving into ints[3] lets a later mode 0 scroll back to this
            // choice.
            case 3:
                ((int[]) current[1])[3] = Options.optionValues[Options.selected];
                break;
            default:
                break;
        }

        return current;
    }
}
