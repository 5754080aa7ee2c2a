/*
 * Holds one stock-quantity record as public mutable fields. The id and visit reference are
 * strings, while the cigarette and amount values are ints. The constructor copies its five
 * arguments in order and does no checking.
 */
package com.quatatra.jti.Horeca.DataBase;

public class StockQuantity {
    public String StockQuantityId;
    public String StockQuantityVisit;
    public int StockQuantityCigarette;
    public int StockQuantityAmount;
    public String StockQuantityComment;

    public StockQuantity(String StockQuantityId, String StockQuantityVisit, int StockQuantityCigarette,
                         int StockQuantityAmount, String StockQuantityComment) {
        this.StockQuantityId = StockQuantityId;
        this.StockQuantityVisit = StockQuantityVisit;
        this.StockQuantityCigarette = StockQuantityCigarette;
        this.StockQuantityAmount = StockQuantityAmount;
        this.StockQuantityComment = StockQuantityComment;
    }
}
