/*
 * Groups a type icon with the list of expressions under it.
 */
package com.bribemex.kisslive.model;

import java.util.List;

public class ExpressionTypeEntity {
    public String typeIcon;
    public List<ExpressionEntity> expressionInfo;
}
