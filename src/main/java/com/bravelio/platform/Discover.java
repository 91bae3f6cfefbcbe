package com.bravelio.platform;

class Discover {
    /** filters not used yet */
    public int filtersNotUsedYet;
}
