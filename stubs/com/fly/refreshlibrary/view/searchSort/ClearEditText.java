package com.fly.refreshlibrary.view.searchSort;
public class ClearEditText {}
