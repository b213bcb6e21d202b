package ru.norbetia.shared.ui

// загрузка данных экрана квиза
private suspend fun loadQuizScreenOnce(vm: QuizVm) = loadQuiz(vm)
