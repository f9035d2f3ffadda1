package com.cundong.utils;
public class PatchUtils {}
