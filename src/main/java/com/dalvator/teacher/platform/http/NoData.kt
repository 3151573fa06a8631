package com.dalvator.teacher.platform.http

class NoData
