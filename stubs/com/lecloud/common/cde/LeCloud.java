package com.lecloud.common.cde;
public class LeCloud {}
