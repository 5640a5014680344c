/*
 * Holds an assignment's dates and its record, graph and redoable flags, copied from another
 * ClassModifier or from an AssignmentItem, but with no lesson ID.
 */
package drasanor.iPasToolkit.interactive;

class ClassModifier {
    long assignedDate = 0;
    long dueDate = 0; 
    boolean record;
    boolean graph;
    boolean redoable = false; 
    
    public ClassModifier()
    {
        record=false;
        graph=false;
    }
    public void setValue(ClassModifier mod)
    {
        assignedDate=mod.assignedDate;
        dueDate=mod.dueDate;
        redoable=mod.redoable;
        record=mod.record;
        graph=mod.graph;
    }
    public void setValues( AssignmentItem item)
    {
        assignedDate=item.assignDate;
        dueDate = item.dueDate;
        redoable=item.redoable;
        record = item.record;
        graph = item.graph;
    }
}
