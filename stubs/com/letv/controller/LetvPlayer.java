package com.letv.controller;
public class LetvPlayer {}
