/*
 * Places one cigarette in one cell of a planogram grid: the record id, the planogram id, the
 * cigarette id, a type kept as text and the row and column positions.
 */
package com.quatatra.jti.Horeca.DataBase;

public class PlanoDesign {
    public int PlanoDesignId;
    public int PlanoDesignPlanogram;
    public int PlanoDesignCigarette;
    public String PlanoDesignType;
    public int PlanoDesignRow;
    public int PlanoDesignColumn;

    /**
     * The row and column are stored as given, so no range check ties them to the planogram's size.
     */
    public PlanoDesign(int PlanoDesignId,int PlanoDesignPlanogram,int PlanoDesignCigarette,String PlanoDesignType,int PlanoDesignRow,int PlanoDesignColumn)
    {
        this.PlanoDesignId = PlanoDesignId;
        this.PlanoDesignPlanogram = PlanoDesignPlanogram;
        this.PlanoDesignCigarette = PlanoDesignCigarette;
        this.PlanoDesignType = PlanoDesignType;
        this.PlanoDesignRow = PlanoDesignRow;
        this.PlanoDesignColumn = PlanoDesignColumn;
    }

}
