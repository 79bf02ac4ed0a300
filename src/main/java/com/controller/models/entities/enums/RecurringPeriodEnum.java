/*
 * Lists recurrence periods from None through Yearly as plain constants without values.
 */
package com.controller.models.entities.enums;

public enum RecurringPeriodEnum {
    None,
    Daily,
    Weekly,
    Biweekly,
    Monthly,
    Bimonthly,
    Quarterly,
    Yearly
}
