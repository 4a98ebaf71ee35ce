/*
 * Holds one browser entry: a display name, a lowercase copy of it for case-insensitive filtering,
 * a doc comment and a kind code from the constants below.
 */
package cz.renvelin.pixelman.jscripting;

class FuncItem {
    
    public static final int FUNC = 0;
    public static final int EXP_FUNC = 1;
    public static final int CONST = 2;
    public static final int SCRIPT_FUNC = 3;
    
    String name;
    String nameLowCase;
    String comment;
    int type;

    public FuncItem(String aName, String aComment, int aType) {
        name = aName;
        nameLowCase = aName.toLowerCase();
        comment = aComment;
        type = aType;
    }
    
    @Override
    public String toString()
    {
        return name;
    }
    
}
